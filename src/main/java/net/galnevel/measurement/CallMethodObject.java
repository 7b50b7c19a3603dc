package net.galnevel.measurement;

/**
 * A callback carrying a result: the caller sets value and success, then runs call().
 */
public abstract class CallMethodObject {
    private Object value;
    private boolean success;

    /**
     * Subclasses decide the return value. PermissionManager ignores it and reads only what it set
     * before the call.
     */
    public abstract Object call();

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
