// The MRAID 2.0 interface (window.mraid) for creatives shown by the SDK's MraidWebView. The SDK
// sets the state through window.mraidbridge; calls go to the SDK one at a time as
// "mraid://command?params" navigations, the next after the SDK reports the last one done.
(function () {
  if (window.mraid) {
    return;
  }
  var state = 'loading', placementType = 'inline', viewable = false;
  var supported = {};
  var screenSize = {width: 0, height: 0}, maxSize = {width: 0, height: 0};
  var currentPosition = {x: 0, y: 0, width: 0, height: 0}, defaultPosition = {x: 0, y: 0, width: 0, height: 0};
  var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
  var resizeProperties = null;
  var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};
  var listeners = {}, calls = [], calling = false;

  function copy(object) {
    var result = {};
    for (var key in object) {
      result[key] = object[key];
    }
    return result;
  }

  function fire(event, args) {
    var list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) {
      list[i].apply(null, args);
    }
  }

  function next() {
    if (!calling && calls.length) {
      calling = true;
      window.location = calls.shift();
    }
  }

  function call(command, params) {
    var query = [];
    for (var key in params || {}) {
      if (params[key] !== undefined && params[key] !== null) {
        query.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
      }
    }
    calls.push('mraid://' + command + (query.length ? '?' + query.join('&') : ''));
    next();
  }

  window.mraidbridge = {
    setIsViewable: function (isViewable) {
      if (viewable !== isViewable) {
        viewable = isViewable;
        fire('viewableChange', [isViewable]);
      }
    },
    setPlacementType: function (type) {
      placementType = type;
    },
    setState: function (newState) {
      if (state !== newState) {
        state = newState;
        fire('stateChange', [newState]);
      }
    },
    setSupports: function (sms, tel, calendar, storePicture, inlineVideo) {
      supported = {sms: sms, tel: tel, calendar: calendar, storePicture: storePicture, inlineVideo: inlineVideo};
    },
    setScreenSize: function (width, height) {
      screenSize = {width: width, height: height};
    },
    setMaxSize: function (width, height) {
      maxSize = {width: width, height: height};
    },
    setCurrentPosition: function (x, y, width, height) {
      currentPosition = {x: x, y: y, width: width, height: height};
    },
    setDefaultPosition: function (x, y, width, height) {
      defaultPosition = {x: x, y: y, width: width, height: height};
    },
    notifySizeChangeEvent: function (width, height) {
      fire('sizeChange', [width, height]);
    },
    notifyReadyEvent: function () {
      fire('ready', []);
    },
    notifyErrorEvent: function (action, message) {
      fire('error', [message, action]);
    },
    nativeCallComplete: function () {
      calling = false;
      next();
    }
  };

  window.mraid = {
    getVersion: function () { return '2.0'; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      var list = listeners[event] || [];
      var index = list.indexOf(listener);
      if (listener === undefined) {
        listeners[event] = [];
      } else if (index >= 0) {
        list.splice(index, 1);
      }
    },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return supported[feature] === true; },
    getScreenSize: function () { return copy(screenSize); },
    getMaxSize: function () { return copy(maxSize); },
    getCurrentPosition: function () { return copy(currentPosition); },
    getDefaultPosition: function () { return copy(defaultPosition); },
    getExpandProperties: function () { return copy(expandProperties); },
    setExpandProperties: function (properties) {
      for (var key in properties) {
        expandProperties[key] = properties[key];
      }
    },
    getResizeProperties: function () { return resizeProperties ? copy(resizeProperties) : null; },
    setResizeProperties: function (properties) { resizeProperties = copy(properties); },
    getOrientationProperties: function () { return copy(orientationProperties); },
    setOrientationProperties: function (properties) {
      for (var key in properties) {
        orientationProperties[key] = properties[key];
      }
      call('setOrientationProperties', orientationProperties);
    },
    close: function () { call('close'); },
    expand: function (url) {
      call('expand', {url: url, useCustomClose: expandProperties.useCustomClose});
    },
    useCustomClose: function (useCustomClose) {
      expandProperties.useCustomClose = useCustomClose;
      call('useCustomClose', {useCustomClose: useCustomClose});
    },
    resize: function () {
      if (!resizeProperties) {
        fire('error', ['Resize properties are not set', 'resize']);
        return;
      }
      call('resize', resizeProperties);
    },
    open: function (url) { call('open', {url: url}); },
    playVideo: function (url) { call('playVideo', {url: url}); },
    storePicture: function (url) { call('storePicture', {url: url}); },
    createCalendarEvent: function (event) {
      var params = copy(event);
      var recurrence = event.recurrence || {};
      delete params.recurrence;
      params.frequency = recurrence.frequency;
      params.interval = recurrence.interval;
      params.daysInWeek = recurrence.daysInWeek && recurrence.daysInWeek.join(',');
      params.daysInMonth = recurrence.daysInMonth && recurrence.daysInMonth.join(',');
      call('createCalendarEvent', params);
    }
  };
})();
