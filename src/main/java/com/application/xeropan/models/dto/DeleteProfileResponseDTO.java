/*
 * Profile deletion answer; validity depends only on a missing error message, not on success.
 */
package com.application.xeropan.models.dto;

public class DeleteProfileResponseDTO {
    private boolean success;
    private String errorMessage;

    public boolean isValid() { return errorMessage == null; }
    public boolean isSuccess() { return success; }
    public String getErrorMessage() { return errorMessage; }
}
