// Run by JsEvaluator for SuppressionRulesProxy. rules: the csdk.gluAds.suppressionRules config as JSON,
// one rule set per ad type (a type without one is allowed):
//   {"interstitial": {"minTimeSinceInstallInMs": 0, "minTimeSinceLaunchInMs": 0, "minTimeSinceLastAdInMs": 0,
//                     "suppressWhen": {"<param>": [<value>, ...]}}}
// params: the proxy's parameters as JSON (times in ms and the custom properties).
// Returns false when a time since install, launch or (for show) the last ad is under its minimum,
// or when a param has one of the values listed for it in suppressWhen.
function isAllowed(adType, rules, params, show) {
    var rule = JSON.parse(rules)[adType];
    if (!rule) return true;
    var p = JSON.parse(params);
    var now = p.currentTimeInMs;
    if (now - p.appInstallTimeInMs < rule.minTimeSinceInstallInMs) return false;
    if (now - p.currentLaunchTimeInMs < rule.minTimeSinceLaunchInMs) return false;
    if (show && now - p.lastAdDismissedTimeInMs < rule.minTimeSinceLastAdInMs) return false;
    var suppressWhen = rule.suppressWhen || {};
    for (var key in suppressWhen) {
        if (key in p && [].concat(suppressWhen[key]).map(String).indexOf(String(p[key])) >= 0) return false;
    }
    return true;
}

function canLoadAd(adType, rules, params, debug) {
    return isAllowed(adType, rules, params, false);
}

function canShowAd(adType, rules, params, debug) {
    return isAllowed(adType, rules, params, true);
}
