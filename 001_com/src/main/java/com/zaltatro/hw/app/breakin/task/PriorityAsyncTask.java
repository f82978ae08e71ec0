package com.zaltatro.hw.app.breakin.task;

/**
 * A task for TaskExecutor: doInBackground runs on the pool, then onPostExecute gets its result on
 * the main thread; a throwable from doInBackground goes to onError on the main thread instead.
 */
public abstract class PriorityAsyncTask extends PriorityRunnable
{
    public abstract Object doInBackground();

    public abstract void onPostExecute(Object result);

    public abstract void onError(Throwable throwable);

    @Override
    public void run()
    {
        try
        {
            final Object result = doInBackground();
            TaskExecutor.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    onPostExecute(result);
                }
            });
        }
        catch (final Throwable throwable)
        {
            TaskExecutor.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    onError(throwable);
                }
            });
        }
    }
}
