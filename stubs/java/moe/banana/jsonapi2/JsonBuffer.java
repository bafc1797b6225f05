// Stand-in for moshi-jsonapi's JsonBuffer (not served): a piece of JSON kept as text, read later.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;

import java.io.IOException;
import java.io.Serializable;

public final class JsonBuffer implements Serializable {
    private final String json;

    JsonBuffer(String json) {
        this.json = json;
    }

    public <T> T get(JsonAdapter<T> adapter) throws IOException {
        return adapter.fromJson(json);
    }
}
