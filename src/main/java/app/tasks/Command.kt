package app.tasks

/** One SDK command; the SDK's entry (locator.SdkServiceLocator.execute) runs it on its command thread. */
interface Command : Runnable
