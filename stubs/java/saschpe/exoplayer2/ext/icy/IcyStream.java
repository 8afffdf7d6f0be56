// Stand-in helper (no library counterpart): the one ICY (SHOUTcast) stream reader behind the IcyHttpDataSource and aacdecoder MultiPlayer stand-ins.
package saschpe.exoplayer2.ext.icy;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class IcyStream {

    public interface MetadataListener {
        /** Called on the reading thread with the fields of each metadata block, e.g. StreamTitle. */
        void onMetadata(Map<String, String> fields);
    }

    private static final Pattern FIELD = Pattern.compile("(\\w+)='(.*?)';", Pattern.DOTALL);

    private final Call call;
    private final Response response;
    private final InputStream in;
    private final int metaInt;
    private final MetadataListener listener;
    private int audioLeft;

    /** Requests the URL asking for in-band metadata; a response code other than 2xx fails when checked. */
    public IcyStream(OkHttpClient client, String url, boolean checkResponseCode, MetadataListener listener)
            throws IOException {
        call = client.newCall(new Request.Builder().url(url).header("Icy-MetaData", "1").build());
        response = call.execute();
        if (checkResponseCode && !response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        in = response.body().byteStream();
        metaInt = intHeader("icy-metaint");
        audioLeft = metaInt;
        this.listener = listener;
    }

    /** The icy-* response headers, names in lower case. */
    public Map<String, String> icyHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : response.headers().names()) {
            if (name.toLowerCase(Locale.ROOT).startsWith("icy-")) {
                headers.put(name.toLowerCase(Locale.ROOT), response.header(name));
            }
        }
        return headers;
    }

    /** icy-br in kbit/s, 0 when not sent. */
    public int bitRate() {
        return intHeader("icy-br");
    }

    private int intHeader(String name) {
        String value = response.header(name);
        String digits = value == null ? "" : value.trim().split("\\D", 2)[0];
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Reads audio bytes only (metadata blocks go to the listener); -1 at the end. Frees the response once the stream ends or fails. */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            if (metaInt > 0 && audioLeft == 0) {
                readMetadata();
                audioLeft = metaInt;
            }
            int read = in.read(buffer, offset, metaInt > 0 ? Math.min(length, audioLeft) : length);
            if (read == -1) {
                response.close();
            } else {
                audioLeft -= read;
            }
            return read;
        } catch (IOException | RuntimeException e) {
            response.close();
            throw e;
        }
    }

    private void readMetadata() throws IOException {
        int size = in.read() * 16;
        if (size <= 0) {
            return;
        }
        byte[] block = new byte[size];
        for (int got = 0, read; got < size; got += read) {
            if ((read = in.read(block, got, size - got)) == -1) {
                throw new EOFException("metadata block cut short");
            }
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher matcher = FIELD.matcher(new String(block, StandardCharsets.UTF_8));
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        if (!fields.isEmpty()) {
            listener.onMetadata(fields);
        }
    }

    /** From any thread: aborts the request, so that a read in progress fails. */
    public void cancel() {
        call.cancel();
    }

    /** From the reading thread: aborts the request and frees the response. */
    public void close() {
        call.cancel();
        response.close();
    }
}
