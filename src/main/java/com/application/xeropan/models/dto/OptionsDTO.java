package com.application.xeropan.models.dto;

import java.util.Map;

/** The user's server-side settings: option name to "true"/"false" (or a number as text). */
public class OptionsDTO {
    private Map<String, String> options;
    private String errorMessage;

    public boolean isValid() { return errorMessage == null && options != null; }
    public Map<String, String> getOptions() { return options; }
}
