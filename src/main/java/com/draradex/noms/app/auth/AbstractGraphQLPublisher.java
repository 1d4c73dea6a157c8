/*
 * Base for GraphQL subscription publishers that poll a subclass's getUpdate on a shared scheduled
 * executor and push each non-null result into one hot stream. The constructor builds an Observable
 * whose subscribe action stores the emitter and, when period is positive, schedules the polling
 * task. The immediate connect runs that action once during construction, so the emitter and
 * schedule exist before any subscriber arrives. Subscribers get a buffered Flowable from
 * getPublisher; cancel, terminate or complete on it runs close, which cancels the schedule and
 * then calls the subclass's onClose.
 */
package com.draradex.noms.app.auth;

import com.draradex.core.helpers.AppConfig;

import graphql.execution.ExecutionId;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.observables.ConnectableObservable;

import java.sql.SQLException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGraphQLPublisher<T> {

    private final static Logger log = LoggerFactory.getLogger(AbstractGraphQLPublisher.class);

    private final Flowable<T> publisher;
    /**
     * Stays null when period is zero or negative, since no polling task is scheduled then.
     */
    private ScheduledFuture<?> scheduler;
    protected final ExecutionId transactionId;
    /**
     * Set by the subscribe action that connect triggers in the constructor; pushUpdate and the
     * polling task both emit through it.
     */
    private ObservableEmitter<T> emitter;

    public AbstractGraphQLPublisher(ExecutionId transactionId, ScheduledExecutorService graphQlPublisherExecutor, long initialDelay, final long period, @NotNull final TimeUnit unit) {

        this.transactionId = transactionId;

        final Observable<T> updateObservable = Observable.create((ObservableEmitter<T> emitter) -> {
            this.emitter = emitter;

            // With a period of zero or less nothing polls, and values arrive only through
            // pushUpdate.
            if (period > 0) {
                this.scheduler = graphQlPublisherExecutor.scheduleAtFixedRate(newUpdateThread(), initialDelay, period, unit);
            }
        });

        final ConnectableObservable<T> connectableObservable = updateObservable.share().publish();

        connectableObservable.connect();

        // BUFFER queues every emitted value without bound for subscribers that request slower than
        // updates arrive.
        this.publisher = connectableObservable.toFlowable(BackpressureStrategy.BUFFER);

    }

    @NotNull
    @Contract(pure = true)
    public Runnable newUpdateThread() {
        return () -> {
            // Once the application is shutting down, the next tick cancels its own schedule and
            // runs onClose instead of polling.
            if (AppConfig.shuttingDown) {
                close();
                return;
            }
            // No exception escapes the task: SQLException is dropped silently and others are
            // logged. A task that threw would stop scheduleAtFixedRate from running it again.
            try {
                final T update = getUpdate();
                if (update != null) {
                    emitter.onNext(update);
                }
            } catch (SQLException ignore) {
            } catch (Exception e) {
                log.warn("Error while getting update for publisher", e);
            }
        };
    }

    public void pushUpdate(T update) {
        emitter.onNext(update);
    }

    public abstract T getUpdate() throws Exception;

    public Flowable<T> getPublisher() {
        // Each call wraps the shared stream in a new chain. On completion both doOnTerminate and
        // doOnComplete fire, so close, and therefore onClose, can run more than once for one
        // subscriber.
        return this.publisher
                .onTerminateDetach()
                .doOnCancel(() -> {
                    log.trace("Publisher doOnCancel.");
                    close();
                }).doOnTerminate(() -> {
                    log.trace("Publisher doOnTerminate.");
                    close();
                }).doOnComplete(() -> {
                    log.trace("Publisher doOnComplete.");
                    close();
                });
    }

    public abstract void onClose();

    @Override
    public abstract int hashCode();

    private void close() {
        log.trace("Closing AbstractGraphQLPublisher");
        // The null check covers publishers without a schedule. cancel(true) also interrupts a poll
        // that is running at that moment.
        if (this.scheduler != null && !this.scheduler.isCancelled()) {
            this.scheduler.cancel(true);
        }
        onClose();
    }
}
