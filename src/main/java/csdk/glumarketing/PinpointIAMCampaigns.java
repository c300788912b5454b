/*
 * Holds in-app message campaign definitions and checks each campaign's targeting against a
 * caller's event parameters. A PinpointIAMCampaigns wraps a list of PinpointIAMCampaign entries,
 * and each entry carries caps, priority, content info and two targeting maps: attribute dimensions
 * (allowed string values) and metric dimensions (a comparison against a number). The
 * matchesAttributes and matchesMetrics methods walk those maps against a single parameter map, and
 * every dimension must pass. The fields have no setters here, so their values are only read.
 */
package csdk.glumarketing;

import java.util.List;
import java.util.Map;

public class PinpointIAMCampaigns {
    /**
     * The list of campaigns returned by getCampaigns, exposed as the same list object rather than
     * a copy.
     */
    List<PinpointIAMCampaign> campaigns;

    public List<PinpointIAMCampaign> getCampaigns() {
        return campaigns;
    }

    /**
     * One attribute filter: the parameter's string value must be one of the listed values;
     * attributeType is kept but matchesAttributes does not read it.
     */
    public class AttributeDimension {
        public String getAttributeType() {
            return attributeType;
        }

        public List<String> getValues() {
            return values;
        }

        String attributeType;
        List<String> values;
    }

    /**
     * One metric filter: a comparison operator name and the number that a numeric parameter is
     * compared against in evaluateMetric.
     */
    public class MetricDimension {
        public String getComparisonOperator() {
            return comparisonOperator;
        }

        public double getValue() {
            return value;
        }

        String comparisonOperator;
        double value;
    }

    public class PinpointIAMCampaign {
        String campaignId;
        int dailyCap;
        int totalCap;
        int sessionCap;
        String treatmentId;
        int priority;

        int frequencyPeriod;

        String type;
        String eventName;
        String contentUrl;
        Map<String, AttributeDimension> attributes;
        Map<String, MetricDimension> metrics;
        String contentHash;

        public String getCampaignId() {
            return campaignId;
        }

        public int getDailyCap() {
            return dailyCap;
        }

        public int getTotalCap() {
            return totalCap;
        }

        public int getSessionCap() {
            return sessionCap;
        }

        public String getTreatmentId() {
            return treatmentId;
        }

        public int getPriority() {
            return priority;
        }

        public String getType() {
            return type;
        }

        public String getEventName() {
            return eventName;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public Map<String, AttributeDimension> getAttributes() {
            return attributes;
        }

        public Map<String, MetricDimension> getMetrics() {
            return metrics;
        }

        public String getContentHash() { return contentHash; }

        public int getFrequencyPeriod() {
            return frequencyPeriod;
        }

        /**
         * Returns true only if, for every attribute key, params holds a String under that key and
         * that string is in the dimension's value list. For example, attributes {"tier":
         * ["gold","silver"]} and params {"tier": "gold"} match, while {"tier": 1} fails the type
         * check.
         */
        public boolean matchesAttributes(Map<String, Object> params) {
            // With no attribute filters the campaign matches any params, including null.
            if (attributes.isEmpty()) {
                return true;
            }
            // At least one filter exists from here on, so missing params cannot satisfy it.
            if (null == params || params.isEmpty()) {
                return false;
            }

            for (Map.Entry<String, AttributeDimension> entry : attributes.entrySet()) {
                if (!params.containsKey(entry.getKey())) {
                    return false;
                }
                Object objParam = params.get(entry.getKey());
                if (!(objParam instanceof String)) {
                    return false;
                }

                String param = (String) objParam;
                AttributeDimension dimension = entry.getValue();

                List<String> attrValues = dimension.getValues();
                if (!attrValues.contains(param)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns true only if every metric key is present in params with a Double, Long or
         * Boolean value that passes that key's comparison; any other type, such as Integer or
         * String, fails the whole match.
         */
        public boolean matchesMetrics(Map<String, Object> params) {
            if (metrics.isEmpty()) {
                return true;
            }
            if (null == params || params.isEmpty()) {
                return false;
            }

            for (Map.Entry<String, MetricDimension> entry : metrics.entrySet()) {
                if (!params.containsKey(entry.getKey())) {
                    return false;
                }
                Object objParam = params.get(entry.getKey());
                Double param = null;
                if (objParam instanceof Double) {
                    param = (Double) objParam;
                } else if (objParam instanceof Long) {
                    param = (double)((Long) objParam);
                } else if (objParam instanceof Boolean) {
                    boolean boolParam = (Boolean) objParam;
                    param = param = boolParam ? 1.0 : 0.0;
                }
                else {
                    return false;
                }

                MetricDimension dimension = entry.getValue();

                if (!evaluateMetric(dimension, param)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Reads the operator as "parameter OPERATOR target". For example, LESS_THAN with target 5
         * and parameter 3.0 returns 5 > 3.0, which is true.
         */
        private boolean evaluateMetric(MetricDimension metric, Double val) {
            String comparisonOperator = metric.getComparisonOperator();
            Double targetVal = metric.getValue();

            switch (comparisonOperator) {
                case "LESS_THAN":
                    return targetVal > val;
                case "LESS_THAN_OR_EQUAL":
                    return targetVal >= val;
                case "EQUAL":
                    // EQUAL uses exact double equality, so 0.1 + 0.2 does not equal a target of
                    // 0.3.
                    return targetVal.doubleValue() == val.doubleValue();
                case "GREATER_THAN":
                    return targetVal < val;
                case "GREATER_THAN_OR_EQUAL":
                    return targetVal <= val;
            }
            // Any operator name not listed above makes the dimension fail.
            return false;
        }
    }
}
