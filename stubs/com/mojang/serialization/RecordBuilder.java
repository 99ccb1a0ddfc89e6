// Stand-in for DataFixerUpper's RecordBuilder (no registry we reach serves it), written from this project's calls.
package com.mojang.serialization;

public interface RecordBuilder<T> {

    RecordBuilder<T> add(String key, T value);

    /**
     * Builds the record onto the prefix, an existing map or the ops' empty value.
     */
    DataResult<T> build(T prefix);

    /**
     * Keeps the format's own builder R in a result, appending each entry under a string key.
     */
    abstract class AbstractStringBuilder<T, R> implements RecordBuilder<T> {

        private final DynamicOps<T> ops;
        private DataResult<R> builder;

        protected AbstractStringBuilder(DynamicOps<T> ops) {
            this.ops = ops;
            this.builder = DataResult.success(initBuilder());
        }

        protected abstract R initBuilder();

        protected abstract R append(String key, T value, R builder);

        protected abstract DataResult<T> build(R builder, T prefix);

        public DynamicOps<T> ops() {
            return this.ops;
        }

        @Override
        public RecordBuilder<T> add(String key, T value) {
            this.builder = this.builder.map(current -> append(key, value, current));
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> result = this.builder.flatMap(current -> build(current, prefix));
            this.builder = DataResult.success(initBuilder());
            return result;
        }
    }
}
