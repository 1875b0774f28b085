package com.amazon.muse.metrics;

/**
 * This enum class lets you centrally see the possible metric results for the app, and keeps the Strings safe to refactor
 */
public enum MetricResult {
    ATTEMPT("Attempt"),
    SUCCESS("Success"),
    ERROR("Error"),
    // When we get an error that should never happen and indicates a logical failure somewhere
    ERROR_WTF("Error.Impossible");

    private String result;

    MetricResult(String result) {
        this.result = result;
    }

    /**
     * Returns the display string, not name(). For example, ERROR_WTF yields "Error.Impossible".
     */
    @Override
    public String toString() {
        return result;
    }
}
