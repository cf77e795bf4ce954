<!DOCTYPE html>
<!-- Stand-in for the offer server's task detail page template: plain HTML that calls the app's
     JS bridge (window.JsBridge.call(module, method, params)) the way the real pages do. -->
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Task</title>
<style>
body { margin: 0; padding: 12px; font-family: sans-serif; }
#rule { display: none; padding: 8px; background: #eee; }
button { margin: 4px 6px 4px 0; }
</style>
</head>
<body>
<button onclick="offer('gotoOffer')">&lt;</button>
<h3 id="title"></h3>
<p id="desc"></p>
<button id="start">Start</button>
<button onclick="showRuleDetail()">Rule</button>
<button onclick="offer('gotoMarket')">Market</button>
<button onclick="offer('gotoFollow')">Follow</button>
<div id="rule"></div>
<p><input id="code" size="8"> <button onclick="offer('identifyingCode', document.getElementById('code').value)">OK</button></p>
<script>
function offer(method, params) {
  return window.JsBridge.call("offer", method, params || "");
}
function showRuleDetail() {
  document.getElementById("rule").style.display = "block";
  offer("showRuleDetailCallBack");
}
var task = JSON.parse(offer("getTaskDetailData") || "{}");
document.getElementById("title").textContent = task.title || task.name || "";
document.getElementById("desc").textContent = task.sdesc || "";
document.getElementById("rule").textContent = task.detail_copy || task.sdesc || "";
document.getElementById("start").onclick = function () { offer("startAction", task.id); };
</script>
</body>
</html>
