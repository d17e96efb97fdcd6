/*
 * Turns a Date into a short "how long ago" label, plus small list helpers. formatRelativeTime
 * splits the gap to now with getDurationBetween, keeps the largest non-zero unit, then tries its
 * rules in order: other year, over five days, yesterday, up to five days, hours today, under 30
 * seconds, else a pluralised "N units ago".
 */
package com.dravono.apps.core.ui.utils

import android.content.Context
import resources.CommonPlurals
import resources.CommonStrings
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Formats are used to compare days not necessarily the exact date.
 */
private val DATE_KEY_FORMAT = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
/**
 * Both formatters use the default time zone, so their day and year keys follow local time.
 */
private val YEAR_FORMAT = SimpleDateFormat("yyyy", Locale.ENGLISH)

/**
 * Truncates the gap to each unit in turn and advances the start by those whole units, so later
 * units hold only the remainder; 90,061,000 ms gives DAYS 1, HOURS 1, MINUTES 1, SECONDS 1.
 */
public fun Date.getDurationBetween(
  other: Date,
  units: List<TimeUnit>? = null
): LinkedHashMap<TimeUnit, Long> {
  val timeUnits = units ?: listOf(
    TimeUnit.DAYS,
    TimeUnit.HOURS,
    TimeUnit.MINUTES,
    TimeUnit.SECONDS
  )
  val resultMap = LinkedHashMap<TimeUnit, Long>()
  var startTimeMs = time
  val endTimeMs = other.time

  for (unit in timeUnits) {
    val amount = unit.convert(endTimeMs - startTimeMs, TimeUnit.MILLISECONDS)
    // subtracting hours/min/secs etc
    startTimeMs += unit.toMillis(amount)
    resultMap[unit] = amount
  }

  return resultMap
}

/**
 * Value picks the plural form; any other unit throws NotImplementedError.
 */
public fun TimeUnit.getQuantityUnitString(context: Context, value: Int): String {
  return when (this) {
    TimeUnit.DAYS -> context.resources.getQuantityString(
      CommonPlurals.days, value)
    TimeUnit.HOURS -> context.resources.getQuantityString(
      CommonPlurals.hours, value)
    TimeUnit.MINUTES -> context.resources.getQuantityString(
      CommonPlurals.minutes, value)
    TimeUnit.SECONDS -> context.resources.getQuantityString(
      CommonPlurals.seconds, value)
    else -> throw NotImplementedError("Plural translation for $this not provided!")
  }
}

public fun ZonedDateTime.getRelativeTime(context: Context): String =
  Date(toInstant().toEpochMilli()).formatRelativeTime(context)


public fun Date.formatRelativeTime(context: Context): String {
  val currDate = Date()

  // with default we go for days so in every case "days" key will exist
  val timeDiffMap = getDurationBetween(currDate)
  // Falls back to the first entry, DAYS, when nothing is positive; 3h20m ago gives HOURS 3.
  val timeDiff = timeDiffMap.entries.toList().let { timeDiffList ->
    var diff = timeDiffList.first()

    //finding largest time unit that has at least 1 occurrence found in [this]
    // and take it as diff
    timeDiffList.firstOrNull { it.value > 0L }?.let {
      diff = it
    }

    diff
  }

  // Returns the full date whenever the two dates fall in different years.
  if (currDate.isSameDay(this).not()) {
    return getFullDateFormat().format(this)
  }


  if (timeDiff.key == TimeUnit.DAYS && timeDiff.value > 5) {
    return getShortDateFormat().format(this)
  }

  // Runs before the day and hour branches, so any date on the previous calendar day reads as
  // yesterday, whether a day or a few hours ago.
  if (isYesterday()) return context.getString(CommonStrings.yesterday)

  if (timeDiff.key == TimeUnit.DAYS && timeDiff.value <= 5)
    return getDayOfWeek()

  if (isToday() && timeDiff.key == TimeUnit.HOURS && timeDiff.value > 0)
    return DateFormat.getTimeFormat(context).format(this)

  // 12 s ago gives just_now; 45 s ago falls through to "45 seconds" inside time_ago.
  if (timeDiff.key == TimeUnit.SECONDS && timeDiff.value < 30)
    return context.getString(CommonStrings.just_now)

  val timeUnitResId = timeDiff.key.getQuantityUnitString(context, timeDiff.value.toInt())
  return context.getString(CommonStrings.time_ago, "${timeDiff.value} $timeUnitResId")
}

public fun getFullDateFormat(): SimpleDateFormat = SimpleDateFormat("dd MMM yyyy",
  Locale.getDefault())

public fun Date.getDayOfWeek(): String =
  SimpleDateFormat("EEEE", Locale.getDefault()).format(this)

public fun getShortDateFormat(): SimpleDateFormat = SimpleDateFormat("EEE, dd MMM",
  Locale.getDefault())

// compares the years only
public fun Date.isSameDay(other: Date): Boolean = YEAR_FORMAT
  .format(this) == YEAR_FORMAT.format(other)

public fun Date.isToday(): Boolean = DATE_KEY_FORMAT.format(this) ==
  DATE_KEY_FORMAT.format(Date())

/**
 * Calendar.add rolls the year back too, so the first day of a year matches the last day of the
 * prior one.
 */
public fun Date.isYesterday(): Boolean {
  val yesterday = Calendar.getInstance()
  yesterday.add(Calendar.DAY_OF_YEAR, -1)

  val c = Calendar.getInstance()
  c.time = this

  return yesterday.get(Calendar.YEAR) == c.get(Calendar.YEAR) &&
    yesterday.get(Calendar.DAY_OF_YEAR) == c[Calendar.DAY_OF_YEAR]
}

/**
 * Repeats the same item reference; zero or negative counts give an empty list.
 */
public fun <T> replicate(item: T, multiply: Int): List<T> = when {
  multiply <= 0 -> emptyList()
  multiply == 1 -> listOf(item)
  else -> ArrayList<T>(multiply).apply {
    repeat(multiply) {
      add(item)
    }
  }
}

/**
 * Returns a new list; an out-of-range index changes nothing.
 */
public fun <T> List<T>.replaceAt(index: Int, replacement: T): List<T> = mapIndexed { i, o ->
  if (i == index) replacement else o
}
