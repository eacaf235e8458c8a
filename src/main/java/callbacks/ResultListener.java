package callbacks;

/** Gets a background job's result. */
public interface ResultListener {
    void onResult(Object result);
}
