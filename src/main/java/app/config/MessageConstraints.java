/*
 * Immutable pair of limits on maximum line length and maximum header count, built through a nested
 * builder. Both builder fields start at -1, so DEFAULT and any builder with no setter called carry
 * -1 for both limits. The builder is mutable and can be reused: build() copies its current values
 * into a new instance.
 */
package app.config;

public class MessageConstraints
implements Cloneable {
    public static final MessageConstraints DEFAULT = new Builder().build();
    private final int maxHeaderCount;
    private final int maxLineLength;

    /**
     * Argument order is line length first and header count second, the reverse of the field
     * declarations, so callers inside the package must pass them in this order.
     */
    MessageConstraints(int maxLineLength, int maxHeaderCount) {
        this.maxLineLength = maxLineLength;
        this.maxHeaderCount = maxHeaderCount;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A shallow copy is enough here because both fields are final primitives.
     */
    @Override
    protected MessageConstraints clone() throws CloneNotSupportedException {
        return (MessageConstraints)super.clone();
    }

    public int getMaxHeaderCount() {
        return this.maxHeaderCount;
    }

    public int getMaxLineLength() {
        return this.maxLineLength;
    }

    @Override
    public String toString() {
        return "[maxLineLength=" + this.maxLineLength + ", maxHeaderCount=" + this.maxHeaderCount + "]";
    }

    public static class Builder {
        private int maxHeaderCount = -1;
        private int maxLineLength = -1;

        /**
         * The constructor is package-private, so code outside app.config obtains a builder through
         * newBuilder().
         */
        Builder() {
        }

        public MessageConstraints build() {
            return new MessageConstraints(this.maxLineLength, this.maxHeaderCount);
        }

        public Builder setMaxHeaderCount(int maxHeaderCount) {
            this.maxHeaderCount = maxHeaderCount;
            return this;
        }

        public Builder setMaxLineLength(int maxLineLength) {
            this.maxLineLength = maxLineLength;
            return this;
        }
    }
}
