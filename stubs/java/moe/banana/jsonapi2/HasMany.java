// Stand-in for moshi-jsonapi's HasMany (not served): a to-many relationship, resolved in a document.
package moe.banana.jsonapi2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HasMany<T extends Resource> implements Serializable {
    final List<HasOne<T>> links = new ArrayList<>();

    @SafeVarargs
    public HasMany(T... resources) {
        for (T resource : resources) links.add(new HasOne<>(resource));
    }

    /** A new list, in linkage order, with null for each target that is not in the document. */
    public List<T> get(Document document) {
        List<T> list = new ArrayList<>();
        for (HasOne<T> link : links) list.add(link.get(document));
        return list;
    }
}
