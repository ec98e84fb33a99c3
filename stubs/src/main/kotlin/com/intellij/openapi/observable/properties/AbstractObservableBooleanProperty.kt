// Stand-in for the IDE platform's AbstractObservableBooleanProperty: an observable true/false value.
package com.intellij.openapi.observable.properties

abstract class AbstractObservableBooleanProperty : AbstractObservableProperty<Boolean>()
