/*
 * Turns the decrypted data.json text, a JSON array of countries, into IssuingCountry objects
 * holding nested VersionRule and ValidityRule arrays. DocumentLocationHelper then searches these
 * with findCountryConfig and resolveDocumentLocation. A country is added only after all of its
 * versions and rules have parsed. A JSONException stops the whole parse, and only the countries
 * finished before it are kept.
 */
package nl.galtatia.nfcjmrtd.NFCLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Class to store the location configuration of an issuing country
class IssuingCountry {
    /**
     * This field is matched by equals against the normalized upper-case alpha-3 code.
     */
    String issuingCountry;
    /**
     * Order matters here, because resolveDocumentLocation returns the first version that matches.
     */
    VersionRule[] versions;
    // Function that converts the data object into a country class
    static IssuingCountry[] parseCountryConfigs(byte[] data) {
        // The bytes are decoded with the platform default charset.
        String json = new String(data);
        JSONArray rawCountries = null;

        List<IssuingCountry> countries = new ArrayList<>();
        try {
            rawCountries = new JSONArray(json);
            for(int i = 0; i < rawCountries.length(); i++) {
                JSONObject rawCountry = rawCountries.getJSONObject(i);
                IssuingCountry country = new IssuingCountry();

                country.issuingCountry = rawCountry.getString("issuing_country");
                List<VersionRule> versions = new ArrayList<>();
                JSONArray rawVersions = rawCountry.getJSONArray("versions");
                for(int j = 0; j < rawVersions.length(); j++) {
                    JSONObject rawVersion = rawVersions.getJSONObject(j);
                    VersionRule version = new VersionRule();

                    version.location = rawVersion.getString("location");
                    // Each version must have location, first_issued_date and invalid_date. A
                    // missing key throws, which ends parsing for this country and every country
                    // after it.
                    version.firstIssuedDate = rawVersion.getString("first_issued_date");
                    version.invalidDate = rawVersion.getString("invalid_date");

                    JSONArray rawValidity = rawVersion.getJSONArray("validity");
                    List<ValidityRule> validityRules = new ArrayList<>();
                    for(int k = 0; k < rawValidity.length(); k++ ) {
                        JSONObject rawValidityRule = rawValidity.getJSONObject(k);
                        ValidityRule rule = new ValidityRule();
                        // A missing or non-numeric age or validity field also throws and ends
                        // parsing.
                        rule.maxAge = rawValidityRule.getInt("max_age");
                        rule.maxValidity = rawValidityRule.getInt("max_validity");
                        rule.minAge = rawValidityRule.getInt("min_age");

                        validityRules.add(rule);
                    }

                    version.validityRules = validityRules.toArray(new ValidityRule[validityRules.size()]);

                    versions.add(version);
                }
                country.versions = versions.toArray(new VersionRule[versions.size()]);

                countries.add(country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result can be empty but is never null.
        return countries.toArray(new IssuingCountry[countries.size()]);
    }
}
