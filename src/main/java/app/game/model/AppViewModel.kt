/*
 * Declares an empty lifecycle-scoped ViewModel with no state or behaviour.
 */
package app.game.model

import androidx.lifecycle.ViewModel

class AppViewModel : ViewModel()
