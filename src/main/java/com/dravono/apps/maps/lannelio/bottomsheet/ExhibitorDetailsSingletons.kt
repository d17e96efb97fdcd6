/*
 * Holds cached composable lambdas for an exhibitor details bottom sheet: one public spacer for
 * lazy list items, and private pairs in which a preview body wraps a content body. Each field is
 * built once with composableLambdaInstance around a private body function, so every caller shares
 * the same lambda object. Every body runs the same sequence: ask shouldExecute, start a trace
 * event if tracing is on, emit its UI, end the trace, or otherwise call skipToGroupEnd. Preview
 * bodies hand their matching content lambda to y3_2.a. Content bodies build sample state through
 * ExhibitorDetailsComponents and pass do-nothing callbacks.
 */
package com.dravono.apps.maps.lannelio.bottomsheet

import androidx.compose.foundation.layout.v1_2
import androidx.compose.foundation.layout.x1_2
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.y3_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import c20.n0

import kotlin.jvm.functions.Function1

import model.ExhibitorDetailsModel

import p20.a_2
import p20.o_2
import p20.p_2

import theme.Dimens

/**
 * Two kinds of cast here are unchecked: the composableLambdaInstance results cast to generic
 * lambda types, and the Any? values from rememberedValue cast back to callback types. This
 * suppression hides those warnings for the whole object.
 */
@Suppress("UNCHECKED_CAST")
object ExhibitorDetailsSingletons {
  /**
   * This is the only public field. Its LazyItemScope receiver lets it be passed as item content in
   * a lazy list. The key it is given is the same number that spacerItemBody passes to
   * traceEventStart.
   */
  val spacerItem: p_2<LazyItemScope, Composer, Int, n0> = composableLambdaInstance(-1211963217, false,
    p_2<LazyItemScope, Composer, Int, n0> { scope, composer, changed -> spacerItemBody(scope, composer, changed) }) as p_2<LazyItemScope, Composer, Int, n0>
  /**
   * Each private content lambda below is invoked in the shown code only by its preview body, which
   * passes it into y3_2.a.
   */
  private val detailsContent: o_2<Composer, Int, n0> = composableLambdaInstance(611507718, false,
    o_2<Composer, Int, n0> { composer, changed -> detailsContentBody(composer, changed) }) as o_2<Composer, Int, n0>
  /**
   * Preview lambdas take no data of their own; each one only wraps the content lambda named after
   * it.
   */
  private val detailsPreview: o_2<Composer, Int, n0> = composableLambdaInstance(-852006207, false,
    o_2<Composer, Int, n0> { composer, changed -> detailsPreviewBody(composer, changed) }) as o_2<Composer, Int, n0>
  private val withImageContent: o_2<Composer, Int, n0> = composableLambdaInstance(-252582751, false,
    o_2<Composer, Int, n0> { composer, changed -> withImageContentBody(composer, changed) }) as o_2<Composer, Int, n0>
  private val withImagePreview: o_2<Composer, Int, n0> = composableLambdaInstance(-1447846010, false,
    o_2<Composer, Int, n0> { composer, changed -> withImagePreviewBody(composer, changed) }) as o_2<Composer, Int, n0>
  private val withoutImageContent: o_2<Composer, Int, n0> = composableLambdaInstance(-1259086015, false,
    o_2<Composer, Int, n0> { composer, changed -> withoutImageContentBody(composer, changed) }) as o_2<Composer, Int, n0>
  private val withoutImagePreview: o_2<Composer, Int, n0> = composableLambdaInstance(766886012, false,
    o_2<Composer, Int, n0> { composer, changed -> withoutImagePreviewBody(composer, changed) }) as o_2<Composer, Int, n0>
  private val sectionContent: o_2<Composer, Int, n0> = composableLambdaInstance(1965703232, false,
    o_2<Composer, Int, n0> { composer, changed -> sectionContentBody(composer, changed) }) as o_2<Composer, Int, n0>
  private val sectionPreview: o_2<Composer, Int, n0> = composableLambdaInstance(-619448453, false,
    o_2<Composer, Int, n0> { composer, changed -> sectionPreviewBody(composer, changed) }) as o_2<Composer, Int, n0>

  /**
   * Builds sample state with previewDetails(null), remembers five no-op callbacks, and renders
   * detailsContent with them.
   */
  private fun detailsContentBody(composer: Composer, changed: Int): n0 {
    // Runs the body unless the low two bits of changed equal 2 and the composer allows skipping.
    // For example, changed = 0 gives 0 != 2, so the body runs; changed = 2 gives 2 != 2, which is
    // false, so it may skip.
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(611507718, changed, -1, "com.dravono.apps.maps.lannelio.bottomsheet.ComposableSingletons\$ExhibitorDetailsKt.lambda\$611507718.<anonymous> (ExhibitorDetails.kt:219)")
      val state = ExhibitorDetailsComponents.previewDetails(null)
      // Callbacks are remembered once so recompositions reuse the same instances
      var nullIntegerProvider = composer.rememberedValue()
      // On first composition rememberedValue returns Composer.Empty, so the lambda is created and
      // stored. Later passes get the stored one back. Slots are read by position, so adding,
      // removing or reordering these blocks shifts which value each variable receives.
      if (nullIntegerProvider == Composer.Empty) {
        nullIntegerProvider = a_2<Int?> { null }
        composer.updateRememberedValue(nullIntegerProvider)
      }
      var onTextChange = composer.rememberedValue()
      if (onTextChange == Composer.Empty) {
        onTextChange = { _: String -> n0.a }
        composer.updateRememberedValue(onTextChange)
      }
      var onTextPair = composer.rememberedValue()
      if (onTextPair == Composer.Empty) {
        onTextPair = o_2<String, String, n0> { _, _ -> n0.a }
        composer.updateRememberedValue(onTextPair)
      }
      var onDone = composer.rememberedValue()
      if (onDone == Composer.Empty) {
        onDone = a_2<n0> { n0.a }
        composer.updateRememberedValue(onDone)
      }
      var onTrailingIconClick = composer.rememberedValue()
      if (onTrailingIconClick == Composer.Empty) {
        onTrailingIconClick = a_2<n0> { n0.a }
        composer.updateRememberedValue(onTrailingIconClick)
      }
      // Passes the state, a null second argument and the five callbacks in the order the remember
      // blocks produced them. The casts restore the types that rememberedValue lost by returning
      // Any?. The changed argument is ExhibitorDetailsModel.stability OR'd with fixed flag bits.
      ExhibitorDetailsComponents.detailsContent(
        state,
        null,
        nullIntegerProvider as a_2<Int?>,
        onTextChange as Function1<String, n0>,
        onTextPair as o_2<String, String, n0>,
        onDone as a_2<n0>,
        onTrailingIconClick as a_2<n0>,
        composer,
        ExhibitorDetailsModel.stability or 0x1b6d80,
        2
      )
      if (isTraceInProgress()) traceEventEnd()
    } else {
      // Skipping keeps the output of the previous composition and jumps past this group's slots,
      // so the remembered callbacks stay as stored.
      composer.skipToGroupEnd()
    }
    return n0.a
  }
  /**
   * Wraps detailsContent by passing it to y3_2.a as the content argument, with null or zero for
   * the other seven leading arguments.
   */
  private fun detailsPreviewBody(composer: Composer, changed: Int): n0 {
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(-852006207, changed, -1, "com.dravono.apps.maps.lannelio.bottomsheet.ComposableSingletons\$ExhibitorDetailsKt.lambda\$-852006207.<anonymous> (ExhibitorDetails.kt:218)")
      y3_2.a(
        null,
        null,
        0L,
        0L,
        0.0f,
        0.0f,
        null,
        detailsContent,
        composer,
        12582912,
        127
      )
      if (isTraceInProgress()) traceEventEnd()
    } else {
      composer.skipToGroupEnd()
    }
    return n0.a
  }
  /**
   * Same pattern as the other bodies, but the changed bits also cover the LazyItemScope receiver,
   * so the mask is 17 rather than 3.
   */
  private fun spacerItemBody(
    scope: LazyItemScope,
    composer: Composer,
    changed: Int
  ): n0 {
    // With mask 17, changed = 16 gives 16 and 17 = 16, so the body may skip. changed = 17 gives
    // 17, which is not 16, so the body runs.
    if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(-1211963217, changed, -1, "com.dravono.apps.maps.lannelio.bottomsheet.ComposableSingletons\$ExhibitorDetailsKt.lambda\$-1211963217.<anonymous> (ExhibitorDetails.kt:100)")
      // The scope parameter is never read. The emitted element depends only on Dimens.spacing()
      // applied to Modifier through v1_2.i, so every item gets the same output.
      x1_2.a(v1_2.i(Modifier, Dimens.spacing()), composer, 0)
      if (isTraceInProgress()) traceEventEnd()
    } else {
      composer.skipToGroupEnd()
    }
    return n0.a
  }
  /**
   * Same as detailsContentBody but uses previewDetails("Example image"), remembers only two
   * callbacks, and renders detailsHeader instead of detailsContent.
   */
  private fun withImageContentBody(composer: Composer, changed: Int): n0 {
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(-252582751, changed, -1, "com.dravono.apps.maps.lannelio.bottomsheet.ComposableSingletons\$ExhibitorDetailsKt.lambda\$-252582751.<anonymous> (ExhibitorDetails.kt:235)")
      val state = ExhibitorDetailsComponents.previewDetails("Example image")
      var onTextChange = composer.rememberedValue()
      if (onTextChange == Composer.Empty) {
        onTextChange = { _: String -> n0.a }
        composer.updateRememberedValue(onTextChange)
      }
      var onTextPair = composer.rememberedValue()
      if (onTextPair == Composer.Empty) {
        onTextPair = o_2<String, String, n0> { _, _ -> n0.a }
        composer.updateRememberedValue(onTextPair)
      }
      // The callbacks are remembered before the call, so the header gets the same instances on
      // every recomposition. The changed argument again ORs ExhibitorDetailsModel.stability with
      // fixed bits.
      ExhibitorDetailsComponents.detailsHeader(state, onTextChange as Function1<String, n0>, onTextPair as o_2<String, String, n0>, composer, ExhibitorDetailsModel.stability or 0x1b0)
      if (isTraceInProgress()) traceEventEnd()
    } else {
      composer.skipToGroupEnd()
    }
    return n0.a
  }
  /**
   * Wraps withImageContent in y3_2.a, with the same fixed arguments as the other preview bodies.
   */
  private fun withImagePreviewBody(composer: Composer, changed: Int): n0 {
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(-1447846010, changed, -1, "com.dravono.apps.maps.lannelio.bottomsheet.ComposableSingletons\$ExhibitorDetailsKt.lambda\$-1447846010.<anonymous> (ExhibitorDetails.kt:234)")
      y3_2.a(
        null,
        null,
        0L,
        0L,
        0.0f,
        0.0f,
        null,
        withImageContent,
        composer,
        12582912,
        127
      )
      if (isTraceInProgress()) traceEventEnd()
    } else {
      composer.skipToGroupEnd()
    }
    return n0.a
  }
  /**
   * Matches withImageContentBody line for line except that previewDetails gets null. The two
   * bodies differ only in the state passed to detailsHeader.
   */
  private fun withoutImageContentBody(composer: Composer, changed: Int): n0 {
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(-1259086015, changed, -1, "com.dravono.apps.maps.lannelio.bottomsheet.ComposableSingletons\$ExhibitorDetailsKt.lambda\$-1259086015.<anonymous> (ExhibitorDetails.kt:247)")
      val state = ExhibitorDetailsComponents.previewDetails(null)
      var onTextChange = composer.rememberedValue()
      if (onTextChange == Composer.Empty) {
        onTextChange = { _: String -> n0.a }
        composer.updateRememberedValue(onTextChange)
      }
      var onTextPair = composer.rememberedValue()
      if (onTextPair == Composer.Empty) {
        onTextPair = o_2<String, String, n0> { _, _ -> n0.a }
        composer.updateRememberedValue(onTextPair)
      }
      ExhibitorDetailsComponents.detailsHeader(state, onTextChange as Function1<String, n0>, onTextPair as o_2<String, String, n0>, composer, ExhibitorDetailsModel.stability or 0x1b0)
      if (isTraceInProgress()) traceEventEnd()
    } else {
      composer.skipToGroupEnd()
    }
    return n0.a
  }
  /**
   * Wraps withoutImageContent in y3_2.a, with the same fixed arguments as the other preview
   * bodies.
   */
  private fun withoutImagePreviewBody(composer: Composer, changed: Int): n0 {
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(766886012, changed, -1, "com.dravono.apps.maps.lannelio.bottomsheet.ComposableSingletons\$ExhibitorDetailsKt.lambda\$766886012.<anonymous> (ExhibitorDetails.kt:246)")
      y3_2.a(
        null,
        null,
        0L,
        0L,
        0.0f,
        0.0f,
        null,
        withoutImageContent,
        composer,
        12582912,
        127
      )
      if (isTraceInProgress()) traceEventEnd()
    } else {
      composer.skipToGroupEnd()
    }
    return n0.a
  }
  /**
   * Keeps no remembered state. The result of previewSection() goes straight into detailsSection
   * with a fixed changed value of 6, so nothing here depends on the caller's changed bits beyond
   * the skip check.
   */
  private fun sectionContentBody(composer: Composer, changed: Int): n0 {
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(1965703232, changed, -1, "com.dravono.apps.maps.lannelio.bottomsheet.ComposableSingletons\$ExhibitorDetailsKt.lambda\$1965703232.<anonymous> (ExhibitorDetails.kt:276)")
      ExhibitorDetailsComponents.detailsSection(ExhibitorDetailsComponents.previewSection(), composer, 6)
      if (isTraceInProgress()) traceEventEnd()
    } else {
      composer.skipToGroupEnd()
    }
    return n0.a
  }
  /**
   * Wraps sectionContent in y3_2.a. This is the last of the four preview bodies, and all four
   * share the same fixed argument list.
   */
  private fun sectionPreviewBody(composer: Composer, changed: Int): n0 {
    if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
      if (isTraceInProgress()) traceEventStart(-619448453, changed, -1, "com.dravono.apps.maps.lannelio.bottomsheet.ComposableSingletons\$ExhibitorDetailsKt.lambda\$-619448453.<anonymous> (ExhibitorDetails.kt:275)")
      y3_2.a(
        null,
        null,
        0L,
        0L,
        0.0f,
        0.0f,
        null,
        sectionContent,
        composer,
        12582912,
        127
      )
      if (isTraceInProgress()) traceEventEnd()
    } else {
      composer.skipToGroupEnd()
    }
    return n0.a
  }
}
