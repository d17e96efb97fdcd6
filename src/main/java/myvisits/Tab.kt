package myvisits

/** The tabs of my schedule. */
enum class Tab { MY_SCHEDULE, MY_MEETINGS }

/** The tabs of my bookmarks. */
enum class TabType { BOOKMARKED_EXHIBITORS, BOOKMARKED_PRODUCTS, MY_VIDEOS }
