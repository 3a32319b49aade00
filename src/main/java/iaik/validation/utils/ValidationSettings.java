/*
 * Holds the options for one validation run, built through the nested Builder and read back through
 * getters. The builder starts with defaults: validation time is the moment the builder was
 * created, crypto check on, both flags off, an empty property set and an empty certificate map.
 * build() hands the builder's own set and map to the settings object without copying them, so
 * later builder calls also change settings that were already built. The getters likewise return
 * those live collections, not copies.
 */
package iaik.validation.utils;

import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.x509.X509Certificate;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ValidationSettings {
    
    
    private Date validationTime_;
    private PKIProfile pkiProfile_;
    private boolean v1PropertiesAllowed_;
    private boolean isCounterSignature_;
    private boolean performCryptoCheck_;
    private Set<String> optionalProperties_;
    private Map<X509Certificate, PKIResult> alreadyValidatedCertificates_;
    
    
    /**
     * Reads every field from the builder; because the builder always creates its map, the null
     * fallback does not come into play on this path.
     */
    private ValidationSettings(Builder builder){
        validationTime_ = builder.validationDate_;
        pkiProfile_ = builder.pkiProfile_;
        v1PropertiesAllowed_ = builder.v1PropertiesAllowed_;
        isCounterSignature_ = builder.isCounterSignature_;
        performCryptoCheck_ = builder.performCryptoCheck_;
        optionalProperties_ = builder.optionalProperties_;
        alreadyValidatedCertificates_ = builder.alreadyValidatedCertificates_ == null 
                    ? new HashMap<X509Certificate, PKIResult>() : builder.alreadyValidatedCertificates_;
    }

    
    
    
    public Date getValidationTime() {
        return validationTime_;
    }

    public PKIProfile getPKIProfile() {
        return pkiProfile_;
    }

    public boolean areV1PropertiesAllowed() {
        return v1PropertiesAllowed_;
    }

    public boolean isCounterSignature() {
        return isCounterSignature_;
    }

    public boolean cryptoEnabled() {
        return performCryptoCheck_;
    }

    public Set<String> getOptionalProperties() {
        return optionalProperties_;
    }
    
    /**
     * Returns the shared map itself, so entries a caller puts here become visible to everyone
     * holding this settings object or its builder.
     */
    public Map<X509Certificate, PKIResult> getAlreadyValidatedCertifcates(){
        return alreadyValidatedCertificates_;
    }

    public static final class Builder {
        private final PKIProfile pkiProfile_;
        private Date validationDate_;
        private boolean isCounterSignature_;
        private boolean v1PropertiesAllowed_;
        private boolean performCryptoCheck_;
        private Set<String> optionalProperties_;
        private Map<X509Certificate, PKIResult> alreadyValidatedCertificates_;

        /**
         * The profile is fixed here and has no setter; the validation date defaults to the time of
         * this call, not to the time of build().
         */
        public Builder(PKIProfile pkiProfile) {
            validationDate_ = new Date();
            isCounterSignature_ = false;
            v1PropertiesAllowed_ = false;
            performCryptoCheck_ = true;
            optionalProperties_ = new HashSet<>();
            alreadyValidatedCertificates_ = new HashMap<>();
            pkiProfile_ = pkiProfile;
            
        }

        /**
         * A null date is stored as is; nothing replaces it with the default.
         */
        public Builder validationDate(Date validationDate) {
            this.validationDate_ = validationDate;
            return this;
        }

        public Builder isCounterSignature(boolean isCounterSignature) {
            this.isCounterSignature_ = isCounterSignature;
            return this;
        }

        public Builder areV1PropertiesAllowed(boolean v1PropertiesAllowed) {
            this.v1PropertiesAllowed_ = v1PropertiesAllowed;
            return this;
        }

        public Builder performCryptoCheck(boolean performCryptoCheck) {
            this.performCryptoCheck_ = performCryptoCheck;
            return this;
        }

        /**
         * Adds to the existing set rather than replacing it: calling this with ["a"] and then
         * ["b"] leaves {a, b}.
         */
        public Builder setOptionalProperties(Collection<String> props) {
            this.optionalProperties_.addAll(props);
            return this;
        }

        /**
         * Merges into the existing map; for a certificate that is already present, the later
         * result overwrites the earlier one.
         */
        public Builder setAlreadyValidated(Map<X509Certificate, PKIResult> alreadyValidated) {
            this.alreadyValidatedCertificates_.putAll(alreadyValidated);
            return this;

        }

        /**
         * Repeated calls give objects that share one property set and one certificate map.
         */
        public ValidationSettings build() {
            return new ValidationSettings(this);
        }
    }
    
}
