// Stand-in for the Yandex Mobile Ads SDK internal yads.zd5 (the system clock, a n30); its callers show no members.
package yads;

public final class zd5 implements n30 {
}
