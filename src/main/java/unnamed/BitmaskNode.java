package unnamed;

class BitmaskNode {
    int value = 0;
    boolean valueSet = false;
    final BitmaskNode parent;

    BitmaskNode(BitmaskNode n) {
        this.parent = n;
    }

    void setValue(int v) {
        this.value = v;
        this.valueSet = true;
    }

    // Falls back to the parent's value until one is set locally.
    int getValue() {
        if (this.valueSet) {
            return this.value;
        }
        return this.parent == null ? 0 : this.parent.getValue();
    }

    void addFlags(int f) {
        setValue(getValue() | f);
    }
}
