/*
 * Models a JSON:API resource of type "node--product". Moshi fills the plain attributes and the
 * relationship references. Each getter resolves its relationship against the resource's context,
 * getContext(), when it is called. Body text and ingredient entries are turned from HTML into
 * display text. The two media relationships yield a thumbnail only when the linked resource has
 * type "media--image".
 */
package com.dorranix.gfree.models;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "node--product")
public class Product extends Resource implements Identifiable, Serializable {

    /**
     * Wraps the "processed" HTML of the body attribute. getProcessed removes the markup with
     * Html.fromHtml and then trims, so "<p>Gluten free</p>" becomes "Gluten free" without the
     * trailing newlines that fromHtml adds after a paragraph.
     */
    private static class Body implements Serializable {
        @Json(name = "processed")
        private String processed;

        private String getProcessed() {
            return Html.fromHtml(this.processed).toString().trim();
        }
    }

    /**
     * Holds the node's path alias, which getShareUrl returns as it stands.
     */
    private static class Path implements Serializable {
        @Json(name = "alias")
        private String alias;

        public String getAlias() {
            return alias;
        }
    }

    @Json(name = "field_allergies")
    private HasMany<Allergy> allergies;

    @Json(name = "field_analysis")
    private HasMany<AnalysisParagraph> analysis;

    @Json(name = "body")
    private Body body;

    @Json(name = "field_products")
    private HasMany<ProductCategory> categories;

    @Json(name = "uuid")
    private String id;

    @Json(name = "field_media")
    private HasOne<Resource> image;

    @Json(name = "field_ingredients")
    private HasMany<IngredientParagraph> ingredients;

    @Json(name = "nid")
    private Integer internalId;

    @Json(name = "path")
    private Path path;

    @Json(name = "field_teaser_image")
    private HasOne<Resource> teaserImage;

    @Json(name = "title")
    private String title;

    @Json(name = "field_weight")
    private Double weight;

    @Json(name = "field_weight_per_piece")
    private Double weightPerPiece;

    public List<Allergy> getAllergies() {
        List<Allergy> list = new ArrayList<>();
        // No relationship gives an empty list. Entries that resolve to null are dropped, so the
        // returned list never contains nulls.
        if (this.allergies == null) {
            return list;
        }
        for (Allergy allergy : this.allergies.get(getContext())) {
            if (allergy != null) {
                list.add(allergy);
            }
        }
        return list;
    }

    /**
     * Unlike getAllergies, a missing relationship gives null here, not an empty list. A present
     * one gives a new list with unresolved entries dropped.
     */
    public List<AnalysisParagraph> getAnalysis() {
        if (this.analysis == null) {
            return null;
        }

        List<AnalysisParagraph> list = new ArrayList<>();
        for (AnalysisParagraph paragraph : this.analysis.get(getContext())) {
            if (paragraph != null) {
                list.add(paragraph);
            }
        }
        return list;
    }

    public List<ProductCategory> getCategories() {
        // Returns the resolved list directly, so null entries are not filtered out as they are in
        // getAllergies and getAnalysis.
        return this.categories == null ? null : this.categories.get(getContext());
    }

    /**
     * Gives the first linked category. A missing relationship or an empty list gives null.
     */
    public ProductCategory getCategory() {
        if (this.categories == null) {
            return null;
        }
        List<ProductCategory> list = this.categories.get(getContext());
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public String getDescription() {
        if (this.body == null) {
            return null;
        }
        return this.body.getProcessed();
    }

    public Image getImage() {
        // Only media of type "media--image" yields an image; any other type or an unresolved
        // reference gives null.
        if (this.image != null && this.image.get(getContext()) != null && this.image.get(getContext()).getType().equals("media--image")) {
            // The type check above guards this cast to MediaImage.
            return ((MediaImage) this.image.get(getContext())).getThumbnail();
        }
        return null;
    }

    /**
     * Builds one comma-separated HTML string and renders it as a Spanned. Each name is
     * HTML-escaped, so markup in a name shows literally. A bold ingredient is wrapped in <b>, and
     * a non-null percentage follows after a space. For example, "Rice flour" (bold, percentage 60)
     * and "Salt" give "<b>Rice flour</b> 60, Salt", which renders with the first name in bold.
     * Null paragraphs are skipped, and an empty relationship renders as empty text.
     */
    public Spanned getIngredients() {
        if (this.ingredients == null) {
            return null;
        }

        List<String> list = new ArrayList<>();
        for (IngredientParagraph paragraph : this.ingredients.get(getContext())) {
            if (paragraph == null) {
                continue;
            }
            String ingredient = TextUtils.htmlEncode(paragraph.getIngredient().getName());
            if (paragraph.getIngredient().isBold()) {
                ingredient = "<b>" + ingredient + "</b>";
            }
            if (paragraph.getPercentage() != null) {
                ingredient += " " + paragraph.getPercentage();
            }
            list.add(ingredient);
        }
        return Html.fromHtml(TextUtils.join(", ", list));
    }

    public Integer getInternalId() {
        return this.internalId;
    }

    /**
     * The share link is the path alias. A product without a path gives null.
     */
    public String getShareUrl() {
        if (this.path == null) {
            return null;
        }
        return this.path.getAlias();
    }

    /**
     * Follows the same rule as getImage, applied to the teaser image relationship.
     */
    public Image getTeaserImage() {
        if (this.teaserImage != null && this.teaserImage.get(getContext()) != null && this.teaserImage.get(getContext()).getType().equals("media--image")) {
            return ((MediaImage) this.teaserImage.get(getContext())).getThumbnail();
        }
        return null;
    }

    public String getTitle() {
        return this.title;
    }

    public Double getWeight() {
        return this.weight;
    }

    public Double getWeightPerPiece() {
        return this.weightPerPiece;
    }
}
