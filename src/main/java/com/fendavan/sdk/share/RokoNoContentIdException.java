package com.fendavan.sdk.share;

/**
 * Thrown when a share is shown or completed without a contentId.
 */
public class RokoNoContentIdException extends RuntimeException {

    public RokoNoContentIdException(String message) {
        super(message);
    }
}
