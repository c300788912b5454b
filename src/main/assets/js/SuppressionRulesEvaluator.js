// Suppression rules for ads: decides whether an ad of a type may load or show.
// rulesJson: {"<adType>": {"minSecondsSinceInstall": n, "minSecondsSinceLaunch": n,
//             "minSecondsSinceLastAd": n, "suppressWhen": {"<custom property>": value}}}
// paramsJson: {"appInstallTimeInMs", "currentLaunchTimeInMs", "currentTimeInMs",
//              "lastAdDismissedTimeInMs", and the custom properties}
// A missing rule allows; each function returns "true" or "false".

function secondsSince(params, key) {
    var t = params[key];
    return (t === null || t === undefined) ? Infinity : (params.currentTimeInMs - t) / 1000;
}

function allowed(rule, params, checkLastAd) {
    if (!rule) return true;
    if (rule.minSecondsSinceInstall && secondsSince(params, "appInstallTimeInMs") < rule.minSecondsSinceInstall) return false;
    if (rule.minSecondsSinceLaunch && secondsSince(params, "currentLaunchTimeInMs") < rule.minSecondsSinceLaunch) return false;
    if (checkLastAd && rule.minSecondsSinceLastAd && params.lastAdDismissedTimeInMs > 0
            && secondsSince(params, "lastAdDismissedTimeInMs") < rule.minSecondsSinceLastAd) return false;
    var suppressWhen = rule.suppressWhen || {};
    for (var key in suppressWhen) {
        if (params[key] === suppressWhen[key]) return false;
    }
    return true;
}

function canLoadAd(adType, rulesJson, paramsJson, debug) {
    var rules = JSON.parse(rulesJson || "{}");
    return String(allowed(rules[adType], JSON.parse(paramsJson), false));
}

function canShowAd(adType, rulesJson, paramsJson, debug) {
    var rules = JSON.parse(rulesJson || "{}");
    return String(allowed(rules[adType], JSON.parse(paramsJson), true));
}
