package app.config

/** Type of TaskItemConfig.schedule; its members come with the code that reads them. */
class TaskSchedule
