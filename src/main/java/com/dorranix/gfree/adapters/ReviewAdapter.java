/*
 * Binds Review items to rows with subject, body, date, rating, author and a horizontal strip of
 * the review's images. Each row holder owns a nested ImageAdapter in SMALL size and listens to it;
 * a tapped thumbnail goes on, with the review's whole image list, to the ReviewImageListener set
 * through setImageClickListener. A review with neither subject nor body shows an italic
 * placeholder line in place of its text.
 */
package com.dorranix.gfree.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.Image;
import com.dorranix.gfree.models.Review;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReviewAdapter extends ItemAdapter {
    /**
     * Separate from ItemAdapter's item listener; while it is null, thumbnail taps do nothing.
     */
    private ReviewImageListener imageListener;

    public void setImageClickListener(ReviewImageListener listener) {
        this.imageListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReviewViewHolder viewHolder = (ReviewViewHolder) holder;
        Review item = (Review) getItems().get(position);

        // TextUtils.isEmpty treats null and "" alike, so the placeholder appears only when both
        // are missing; if either has text, both setters run.
        if (TextUtils.isEmpty(item.getSubject()) && TextUtils.isEmpty(item.getBody())) {
            viewHolder.showPlaceholder();
        } else {
            viewHolder.setSubject(item.getSubject());
            viewHolder.setBody(item.getBody());
        }

        // These run for every review, so a reused row always gets its date, rating and images
        // overwritten.
        viewHolder.setDate(item.getChanged());
        viewHolder.setRating(item.getRating());
        viewHolder.setImages(item.getImages());

        // Without a user, both setters get null, which shows the person placeholder picture and
        // hides the name.
        if (item.getUser() != null) {
            viewHolder.setUserPicture(item.getUser().getUserPicture());
            viewHolder.setUsername(item.getUser().getUsername());
        } else {
            viewHolder.setUserPicture(null);
            viewHolder.setUsername(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.review_item, parent, false);
        return new ReviewViewHolder(view);
    }

    public interface ReviewImageListener {
        void onImageClick(List<Image> images, Image selectedImage);
    }

    private class ReviewViewHolder extends RecyclerView.ViewHolder implements OnItemClickListener {
        private TextView subjectView;
        private TextView bodyView;
        private TextView dateView;
        private RatingBar ratingBar;
        private RecyclerView imagesList;
        private ImageAdapter imagesAdapter;
        private ImageView userPictureView;
        private TextView usernameView;

        private ReviewViewHolder(View itemView) {
            super(itemView);

            subjectView = itemView.findViewById(R.id.text_view_subject);
            bodyView = itemView.findViewById(R.id.text_view_body);
            dateView = itemView.findViewById(R.id.text_view_date);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            imagesList = itemView.findViewById(R.id.recycler_view);

            userPictureView = itemView.findViewById(R.id.image_view);
            usernameView = itemView.findViewById(R.id.text_view_username);

            // One nested adapter per holder, created once and reused across binds; setImages
            // replaces its contents each time.
            imagesAdapter = new ImageAdapter(ImageAdapter.ImageSize.SMALL);
            imagesAdapter.setListener(this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            imagesList.setLayoutManager(linearLayoutManager);
            // A fixed size tells RecyclerView that changes to the image items do not resize the
            // strip itself.
            imagesList.setHasFixedSize(true);
            imagesList.setAdapter(imagesAdapter);
        }

        private void setBody(String body) {
            bodyView.setText(body);
            bodyView.setVisibility(View.VISIBLE);
        }

        private void setDate(long timestamp) {
            // The pattern gives day.month.year with a 24-hour time, in the device's default locale
            // and time zone.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
            // timestamp is given in seconds
            Date date = new Date(timestamp * 1000);
            dateView.setText(format.format(date));
        }

        private void showPlaceholder() {
            // The body is emptied and hidden, and the subject line carries the placeholder text
            // instead.
            bodyView.setText(null);
            bodyView.setVisibility(View.GONE);

            // Italic marks the placeholder; setSubject sets the style back to NORMAL when the row
            // is reused for a review with text.
            subjectView.setTypeface(bodyView.getTypeface(), Typeface.ITALIC);
            subjectView.setText(R.string.reviews_placeholder_comment);
        }

        private void setImages(List<Image> images) {
            // The list must be non-null, since replaceItems passes it to addAll; an empty list
            // hides the strip.
            imagesAdapter.replaceItems(images);
            imagesList.setVisibility(imagesAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }

        private void setSubject(@Nullable String subject) {
            subjectView.setTypeface(bodyView.getTypeface(), Typeface.NORMAL);
            subjectView.setText(subject);
            subjectView.setVisibility(View.VISIBLE);
        }

        private void setUsername(@Nullable String username) {
            // Null and empty names both hide the view, which keeps its old text.
            if (TextUtils.isEmpty(username)) {
                usernameView.setVisibility(View.GONE);
            } else {
                usernameView.setText(username);
                usernameView.setVisibility(View.VISIBLE);
            }
        }

        private void setUserPicture(@Nullable Image image) {
            // No image shows the person placeholder; otherwise Picasso loads the thumbnail without
            // a placeholder or crop.
            if (image == null) {
                userPictureView.setImageResource(R.drawable.ic_person_placeholder_48dp);
                return;
            }

            Picasso.get().load(image.getThumbnailUrl()).into(userPictureView);
        }

        @Override
        public void onItemClick(Object item) {
            // The position is the review row's in this outer adapter, while the tapped item comes
            // from the nested image adapter.
            if (imageListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                Review review = (Review) getItems().get(getAdapterPosition());
                Image selectedImage = (Image) item;
                imageListener.onImageClick(review.getImages(), selectedImage);
            }
        }

        /**
         * A null rating hides the bar entirely rather than showing zero stars.
         */
        private void setRating(Float rating) {
            if (rating == null) {
                ratingBar.setVisibility(View.GONE);
            } else {
                ratingBar.setRating(rating);
                ratingBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
