package requests;

/** A crash report to send. */
public class RequestEvent {
}
