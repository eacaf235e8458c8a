package upload;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;

/** The connections' start: await() returns once all of them have arrived (at once after that). */
public class StartGate {
    private final CountDownLatch latch;

    public StartGate(int parties) {
        latch = new CountDownLatch(parties);
    }

    public void await() throws InterruptedException, BrokenBarrierException {
        latch.countDown();
        latch.await();
    }
}
