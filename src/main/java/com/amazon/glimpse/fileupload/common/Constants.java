/*
 * Shared constants for the upload module: HTTP status codes, the keys read from the upload request
 * metadata map, upload mode values, header names and size limits. FILE_UPLOAD_CONSTANTS is the map
 * the React module returns from getConstants, so JavaScript can use the same key names the Java
 * side reads.
 */
package com.amazon.glimpse.fileupload.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Constants {
  public static final int HTTP_RESPONSE_SUCCESS_CODE = 200;
  public static final int HTTP_NO_CONTENT_SUCCESS_CODE = 204;

  public static final String GLM_TIMEOUT_INTERVAL_KEY = "timeOutInterval";

  /*
   Minimum timeout interval expected as input parameter for file upload, setting the minimum value to 5 minutes.
   */
  public static final int GLM_MINIMUM_TIMEOUT_IN_SECONDS = 5 * 60;

  public static final String REACT_MODULE_NAME = "FileUploader";

  public static final String GLM_CONTENT_TYPE_KEY = "contentType";
  public static final String GLM_HTTP_METHOD_KEY = "httpMethod";
  public static final String GLM_ASSET_URI_KEY = "assetURI";
  public static final String GLM_ASSET_PATH_KEY = "assetPath";
  public static final String GLM_UPLOAD_URL_KEY = "uploadURL";

  /**
   * Each entry maps a key name to the identical string, so JavaScript sees contentType ->
   * "contentType". The map is wrapped unmodifiable because getConstants hands it out directly.
   */
  public static final Map<String, Object> FILE_UPLOAD_CONSTANTS =
      Collections.unmodifiableMap(
          new HashMap<String, Object>() {
            {
              put("contentType", GLM_CONTENT_TYPE_KEY);
              put("httpMethod", GLM_HTTP_METHOD_KEY);
              put("assetURI", GLM_ASSET_URI_KEY);
              put("uploadURL", GLM_UPLOAD_URL_KEY);
              put("assetPath", GLM_ASSET_PATH_KEY);
            }
          });

  /**
   * MultipartUploadCallback reads this header from a part upload response, and its value arrives
   * wrapped in quotes.
   */
  public static final String GLM_S3_ETAG_KEY = "Etag";
  public static final String GLM_UPLOAD_MODE_KEY = "uploadMode";
  public static final String GLM_UPLOAD_MODE_SINGLE_PART = "SINGLEPART";
  public static final String GLM_UPLOAD_MODE_MULTI_PART = "MULTIPART";
  public static final String GLM_SIGNED_URL_KEY = "signedURL";
  public static final String GLM_PART_NUMBER_KEY = "partNumber";
  public static final String GLM_UPLOAD_FILE_CHUNK_SIZE_KEY = "fileChunkSize";

  public static final String HTTP_CONTENT_TYPE_HEADER = "Content-Type";
  public static final String HTTP_CONTENT_LENGTH_HEADER = "Content-Length";

  public static final String GLM_CALLBACK_ETAG_KEY = "eTag";
  public static final String GLM_CALLBACK_PART_NUMBER_KEY = "partNumber";

  /**
   * Both keys name arrays that S3FileChunk reads by chunk index. Each partSignedUrls entry is a
   * map with signedURL and partNumber, and each partETags entry is a string.
   */
  public static final String GLM_PART_SIGNED_URLS_KEY = "partSignedUrls";
  public static final String GLM_PART_ETAGS_KEY = "partETags";

  public static final int HTTP_FORBIDDEN_ERROR_CODE = 403;

  /**
   * S3FileChunk uses this as the ETag when the metadata has no partETags key.
   */
  public static final String GLM_EMPTY_STRING = "";

  /**
   * This is the floor for chunk size, 5 * 1024 * 1024 = 5,242,880 bytes, and getFileChunkSize
   * never returns less.
   */
  public static final int MINIMUM_FILE_CHUNK_SIZE_IN_BYTES = 5 * 1024 * 1024;

  /**
   * This is the chunk count reported for any uploadMode other than MULTIPART.
   */
  public static final int PARTS_IN_SINGLE_PART = 1;

  public static final int MAXIMUM_NUMBER_CHUNKS_TO_UPLOAD_IN_PARALLEL = 3;
}
