package com.quaralia.dailyrecords;

/**
 * Settings of the daily records: where logs are uploaded and how many daily files are kept.
 */
public class RecordsConfig {
    public final String uploadUrl;
    public final long maxFile;

    private RecordsConfig(Builder builder) {
        this.uploadUrl = builder.uploadUrl;
        this.maxFile = builder.maxFile;
    }

    public static class Builder {
        private String uploadUrl;
        private long maxFile = 15L;

        public Builder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setMaxFile(long maxFile) {
            this.maxFile = maxFile;
            return this;
        }

        public RecordsConfig build() {
            return new RecordsConfig(this);
        }
    }
}
