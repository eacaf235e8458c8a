package presenter

typealias WelcomePresenter = app.video.WelcomePresenter
