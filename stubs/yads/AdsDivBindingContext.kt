// Stand-in for the Yandex Mobile Ads SDK internal yads.AdsDivBindingContext; its callers only pass it on.
package yads

class AdsDivBindingContext
