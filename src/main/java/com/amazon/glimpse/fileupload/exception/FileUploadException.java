/*
 * Checked exception for upload failures that can also carry the HTTP status code of a failed
 * response.
 */
package com.amazon.glimpse.fileupload.exception;

public class FileUploadException extends Exception {
    /**
     * Stays 0 unless the (message, httpErrorCode) constructor is used; MultipartUploadCallback
     * fills it from the response code.
     */
    private int httpErrorCode;
    
    public FileUploadException() {

    }
    
    public FileUploadException(String message) {
        super(message);
    }
    
    public FileUploadException(String message, int httpErrorCode) {
        super(message);
        this.httpErrorCode = httpErrorCode;
    }
    
    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    public FileUploadException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileUploadException(Throwable cause) {
        super(cause);
    }
}
