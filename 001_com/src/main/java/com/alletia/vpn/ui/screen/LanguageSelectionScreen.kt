/*
 * Shows a scrollable list of eight languages, each pairing a language code with its localized
 * name, and marks the row whose code equals the view model's current language. The screen reads
 * that language as Compose state. A tap calls changeLanguage with the row's code; when the view
 * model's flow then emits the new code, the screen recomposes and the mark moves to that row.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.vpn.ui.component.common.ListItems.LanguageItem
import com.alletia.vpn.ui.viewModel.LanguageViewModel
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.language_arabic
import alnelix.composeapp.generated.resources.language_chinese
import alnelix.composeapp.generated.resources.language_english
import alnelix.composeapp.generated.resources.language_french
import alnelix.composeapp.generated.resources.language_german
import alnelix.composeapp.generated.resources.language_hindi
import alnelix.composeapp.generated.resources.language_russian
import alnelix.composeapp.generated.resources.language_spanish

/**
 * The view model defaults to an instance supplied by Koin, so callers can pass their own.
 */
@Composable
fun LanguageSelectionScreen(
    modifier: Modifier = Modifier,
    viewModel: LanguageViewModel = koinViewModel()
) {
    // Each new value from the flow triggers recomposition. Selection is an exact string match, so
    // a code not in the list leaves no row marked.
    val currentLanguage by viewModel.currentLanguage.collectAsState()

    // Список доступных языков: код и отображаемая строка из ресурсов
    val languages = listOf(
        "ru" to stringResource(Res.string.language_russian),
        "en" to stringResource(Res.string.language_english),
        "de" to stringResource(Res.string.language_german),
        "zh" to stringResource(Res.string.language_chinese),
        "es" to stringResource(Res.string.language_spanish),
        "fr" to stringResource(Res.string.language_french),
        "ar" to stringResource(Res.string.language_arabic),
        "hi" to stringResource(Res.string.language_hindi)
    )

    // The column scrolls once the rows are taller than the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // Rows appear in list order, and each row's code drives both its selected state and its
        // click.
        languages.forEach { (code, displayName) ->
            LanguageItem(
                text = displayName,
                selected = currentLanguage == code,
                onClick = { viewModel.changeLanguage(code) }
            )
        }
    }
}
