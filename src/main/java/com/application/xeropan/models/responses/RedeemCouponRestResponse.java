package com.application.xeropan.models.responses;

import com.application.xeropan.models.dto.UserDTO;

/** Coupon answer: the updated user, or the server's reason the coupon was refused. */
public class RedeemCouponRestResponse {
    private UserDTO user;
    private String errorMessage;

    public boolean isValid() { return errorMessage == null && user != null; }
    public UserDTO getUser() { return user; }
    public String getErrorMessage() { return errorMessage; }
}
