// Stand-in for a Yandex Mobile Ads SDK internal interface that the bandwidth meter oo0 implements; its callers show no members.
package yads;

public interface xl5 {
}
