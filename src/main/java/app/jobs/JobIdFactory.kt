package app.jobs

/** Job-id source handed to jobs and mappers; its members come with the code that calls them. */
interface JobIdFactory
