/*
 * Carries no audio settings; instances come from its builder or package code.
 */
package com.amazon.muse.recorder.config;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor(access = AccessLevel.PACKAGE)
public class AudioConfig {
}
