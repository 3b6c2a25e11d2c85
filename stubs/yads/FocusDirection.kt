// Stand-in for the Yandex Mobile Ads SDK internal yads.FocusDirection, from its callers.
package yads

enum class FocusDirection { LEFT, UP, RIGHT, DOWN }
