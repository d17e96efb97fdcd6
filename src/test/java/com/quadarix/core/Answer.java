package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/**
 * Test helper: what a listener of the SDK received (its result and error), once it has answered.
 */
final class Answer<T> {
    T value;
    MIError error;

    private Answer() {
    }

    /** Makes the call with a listener and waits (running the main looper) until it answers. */
    static <T> Answer<T> of(Consumer<OnResultAndDataReadyListener<T>> call) throws InterruptedException {
        Answer<T> answer = new Answer<>();
        CountDownLatch done = new CountDownLatch(1);
        call.accept((value, error) -> {
            answer.value = value;
            answer.error = error;
            done.countDown();
        });
        SdkFixture.await(done);
        return answer;
    }
}
