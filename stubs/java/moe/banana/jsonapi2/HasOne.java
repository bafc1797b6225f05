// Stand-in for moshi-jsonapi's HasOne (not served): a to-one relationship, resolved in a document.
package moe.banana.jsonapi2;

import java.io.Serializable;

public class HasOne<T extends Resource> implements Serializable {
    final String type;
    final String id;

    public HasOne() {
        this(null, null);
    }

    public HasOne(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public HasOne(T resource) {
        this(resource.getType(), resource.getId());
    }

    /** Null when the linkage is empty or its target is not in the document. */
    @SuppressWarnings("unchecked")
    public T get(Document document) {
        return document == null || type == null ? null : (T) document.find(type, id);
    }
}
