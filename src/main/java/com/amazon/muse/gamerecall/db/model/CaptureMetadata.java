/*
 * Wraps a BasicMetadata with a numeric id; the builder sets only the metadata, so id stays 0 until
 * setId is called.
 */
package com.amazon.muse.gamerecall.db.model;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CaptureMetadata {
    private long id;

    private BasicMetadata metadata;

    @Builder
    public CaptureMetadata(BasicMetadata metadata) {
        this.metadata = metadata;
    }
}
