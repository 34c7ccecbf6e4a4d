/*
 * Immutable analytics record made in steps: the nested Builder collects a category and an action,
 * and build() passes itself to the private constructor, which copies both values. A value never
 * set on the builder stays 0.
 */
package com.zalnovio.app.Analytics;

/**
 * One analytics record: a category and an action.
 */
public class AnalyticsBuilderObject {

    private final int mCategory;
    private final int mAction;

    /**
     * The values are copied, so calling the builder again after build() does not change a record
     * already built.
     */
    private AnalyticsBuilderObject(Builder builder) {
        mCategory = builder.mCategory;
        mAction = builder.mAction;
    }

    public int getCategory() {
        return mCategory;
    }

    public int getAction() {
        return mAction;
    }

    public static class Builder {
        private int mCategory;
        private int mAction;

        public Builder category(int category) {
            mCategory = category;
            return this;
        }

        public Builder action(int action) {
            mAction = action;
            return this;
        }

        public AnalyticsBuilderObject build() {
            return new AnalyticsBuilderObject(this);
        }
    }
}
