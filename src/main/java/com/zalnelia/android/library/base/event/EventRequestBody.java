package com.zalnelia.android.library.base.event;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A request body that is the given JSON text itself. Retrofit sends a RequestBody as it is,
 * without its converter.
 */
public class EventRequestBody extends RequestBody {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @NonNull
    private final byte[] content;

    public EventRequestBody(@NonNull final String json) {
        content = json.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public MediaType contentType() {
        return JSON;
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public void writeTo(@NonNull final BufferedSink sink) throws IOException {
        sink.write(content);
    }
}
