// Stand-in for the Yandex Mobile Ads SDK internal yads.er5 (the type of ll1.a); its callers show no members.
package yads;

public interface er5 {
}
