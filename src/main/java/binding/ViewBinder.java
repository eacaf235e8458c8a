package binding;

/** A view-binding hook. */
public interface ViewBinder {
}
