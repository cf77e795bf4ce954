<!DOCTYPE html>
<!-- Stand-in for the offer server's task list page template: plain HTML that calls the app's
     JS bridge (window.JsBridge.call(module, method, params)) the way the real pages do. -->
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Tasks</title>
<style>
body { margin: 0; font-family: sans-serif; }
#head { padding: 12px; color: #fff; font-size: 18px; background-size: cover; }
li { padding: 8px 12px; border-bottom: 1px solid #ddd; list-style: none; }
li.closed { color: #999; }
button { margin-right: 6px; }
</style>
</head>
<body>
<div id="head"><button onclick="offer('exit')">&lt;</button> <span id="title"></span></div>
<ul id="list" style="padding: 0; margin: 0"></ul>
<script>
function offer(method, params) {
  return window.JsBridge.call("offer", method, params || "");
}
function button(text, method, id) {
  var b = document.createElement("button");
  b.textContent = text;
  b.onclick = function () { offer(method, id); };
  return b;
}
var head = JSON.parse(offer("getHeadAttribute") || "{}");
document.getElementById("title").textContent = head.headTitle || "";
document.getElementById("head").style.backgroundColor = head.backgroudColor || "#DC2625";
if (head.backgroudimg) {
  document.getElementById("head").style.backgroundImage = "url('" + head.backgroudimg + "')";
}
var tasks = (JSON.parse(offer("getOfferDatas") || "{}").list) || [];
var list = document.getElementById("list");
tasks.forEach(function (task) {
  var li = document.createElement("li");
  li.appendChild(document.createTextNode((task.title || task.name || task.id) + " "));
  li.appendChild(button(head.headDetail || "Detail", "gotoTaskDetial", task.id));
  li.appendChild(button(head.earnRewards || "Earn", "startAction", task.id));
  li.appendChild(button(head.copyButton || "Copy", "copyToClipboard", task.id));
  list.appendChild(li);
});
</script>
</body>
</html>
