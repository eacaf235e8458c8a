/*
 * Reports consent by reading the stored "gdpr_consent_given" flag.
 */
package app.core2

class GdprConsentChecker(val keyValueRepository: KeyValueRepository) {

    fun isGdprConsentGiven(): Boolean {
        return keyValueRepository.getBoolean(
            "gdpr_consent_given"
        )
    }
}
