// Stand-in for the Yandex Mobile Ads SDK internal yads.n30 (a clock); its callers show no members.
package yads;

public interface n30 {
}
