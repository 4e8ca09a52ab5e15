package model

/** One advice screen: its title, up to three advice rows, and each row's start icon (0 for none). */
class AdviceContent(
    val title: String,
    val first: String,
    val second: String? = null,
    val third: String? = null,
    val firstIcon: Int = 0,
    val secondIcon: Int = 0,
    val thirdIcon: Int = 0
)
