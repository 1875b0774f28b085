/*
 * Two-variant outcome type: success() builds a Success, and failure(Data) builds a Failure that
 * holds the given work Data, readable through getOutputData. The package-private constructor keeps
 * subclasses inside this package.
 */
package com.amazon.muse.helpers;

import androidx.annotation.NonNull;
import androidx.work.Data;

public abstract class Result {

    public static Result success() {
        return new Result.Success();
    }

    public static Result failure(@NonNull Data outputData) {
        return new Result.Failure(outputData);
    }

    Result() {
    }

    public static final class Success extends Result {
        public Success() {
            this(Data.EMPTY);
        }

        public Success(@NonNull Data outputData) {
        }
    }

    public static final class Failure extends Result {
        private final Data mOutputData;

        /**
         * The no-argument form stores Data.EMPTY rather than null.
         */
        public Failure() {
            this(Data.EMPTY);
        }

        public Failure(@NonNull Data outputData) {
            mOutputData = outputData;
        }

        @NonNull
        public Data getOutputData() {
            return mOutputData;
        }
    }
}
