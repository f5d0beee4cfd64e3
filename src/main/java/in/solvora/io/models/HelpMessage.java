/*
 * Collects the parts of a help alert through setters and turns them into one multipart form body,
 * which HelpTransaction posts.
 */
package in.solvora.io.models;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;

/**
 * A help alert: text, location as [latitude, longitude], address and an optional file.
 */
public class HelpMessage {

    private String message;
    private File file;
    private String fileName;
    private MediaType mediaType;
    /**
     * Index 0 is latitude and index 1 is longitude; toRequestBody reads both, so the array needs
     * at least two entries.
     */
    private double[] location;
    private String address;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setLocation(double[] location) {
        this.location = location;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The alert as one multipart form, the file under its own name and media type.
     */
    public RequestBody toRequestBody() {
        // Each value becomes a text part under the name the server reads. For example, location
        // {12.97, 77.59} gives latitude "12.97" and longitude "77.59" through String.valueOf.
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("message", message)
                .addFormDataPart("latitude", String.valueOf(location[0]))
                .addFormDataPart("longitude", String.valueOf(location[1]))
                .addFormDataPart("address", address);
        // With no file, no file part is sent at all; fileName and mediaType are read only in this
        // branch.
        if (file != null)
            body.addFormDataPart("file", fileName, RequestBody.create(mediaType, file));
        return body.build();
    }
}
