package `is`.talvinix.verktakanet.ui

// Theme.kt's palette under the lower-case names that most screens read. It stands in its own file
// because a getter such as getVnBg may exist only once in a file's class.
val vnPurple = VnPurple; val vnCyan = VnCyan
val vnBg = VnBg; val vnSurface = VnSurface; val vnSurface2 = VnSurface2
val vnText = VnText; val vnMuted = VnMuted
val vnGreen = VnGreen; val vnRed = VnRed; val vnAmber = VnAmber
val vnGradient = VnGradient
