package callbacks

import speedtest.service.SpeedTestUseCase

/** The task service's reply callback of a use case; kind 2 is the speed test's job results. */
class UseCaseCallback(val useCase: SpeedTestUseCase, val kind: Int)
