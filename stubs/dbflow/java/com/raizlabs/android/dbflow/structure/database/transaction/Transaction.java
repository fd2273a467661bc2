// Stand-in for DBFlow's Transaction (com.raizlabs.android.dbflow), written from this app's callers.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous work on one database: {@link #execute()} runs it on a background thread inside
 * one transaction, then reports on the main looper to {@link Success} or, when the work threw,
 * to {@link Error}. Both callbacks must be set.
 */
public final class Transaction {
    /** One background thread, so transactions run one after another in order. */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DBFlow Transaction");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    private final ITransaction mTransaction;
    private final DatabaseDefinition mDatabaseDefinition;
    private final Success mSuccess;
    private final Error mError;

    private Transaction(Builder builder) {
        mTransaction = builder.mTransaction;
        mDatabaseDefinition = builder.mDatabaseDefinition;
        mSuccess = builder.mSuccess;
        mError = builder.mError;
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Runnable report;
                try {
                    DatabaseWrapper wrapper = mDatabaseDefinition.getWritableDatabase();
                    wrapper.beginTransaction();
                    try {
                        mTransaction.execute(wrapper);
                        wrapper.setTransactionSuccessful();
                    } finally {
                        wrapper.endTransaction();
                    }
                    report = new Runnable() {
                        @Override
                        public void run() {
                            // DBFlow's Transaction skips a success callback that was never set,
                            // but this stub calls it regardless, so an unset one throws on the
                            // main looper.
                            mSuccess.onSuccess(Transaction.this);
                        }
                    };
                } catch (final Exception e) {
                    // Only an Exception is reported here. DBFlow's Transaction catches any
                    // Throwable, so an Error thrown by the work, which DBFlow would pass to its
                    // error callback, is not caught on this stub's thread.
                    report = new Runnable() {
                        @Override
                        public void run() {
                            mError.onError(Transaction.this, e);
                        }
                    };
                }
                new Handler(Looper.getMainLooper()).post(report);
            }
        });
    }

    public static final class Builder {
        private final ITransaction mTransaction;
        private final DatabaseDefinition mDatabaseDefinition;
        private Success mSuccess;
        private Error mError;

        public Builder(ITransaction transaction, DatabaseDefinition databaseDefinition) {
            mTransaction = transaction;
            mDatabaseDefinition = databaseDefinition;
        }

        public Builder success(Success success) {
            mSuccess = success;
            return this;
        }

        public Builder error(Error error) {
            mError = error;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
