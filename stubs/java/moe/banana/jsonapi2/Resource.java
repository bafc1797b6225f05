// Stand-in for moshi-jsonapi's Resource (not served): a JSON:API resource object. The document it
// came in is transient, so a resource travels in an Intent without it.
package moe.banana.jsonapi2;

import java.io.Serializable;

public abstract class Resource implements Serializable {
    String id;
    String type;
    JsonBuffer meta;
    transient Document document;

    protected Resource() {
        JsonApi api = getClass().getAnnotation(JsonApi.class);
        type = api == null ? null : api.type();
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public JsonBuffer getMeta() {
        return meta;
    }

    /** The document this resource was read from, holding its data and included resources. */
    public Document getContext() {
        return document;
    }
}
